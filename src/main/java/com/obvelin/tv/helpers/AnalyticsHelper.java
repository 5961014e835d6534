/*
 * Sends Firebase Analytics events for screen views, post views, ad results, media clicks, live
 * audio and app ratings. Each public method builds a Bundle, either directly or from a map through
 * TrackEvent or TrackEventInt, and logs it on one FirebaseAnalytics instance. That instance is
 * created lazily by getInstance and shared in a static field.
 */
package com.obvelin.tv.helpers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.models.settings.AnalyticsSettings;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * Set by getInstance on first use; after that every event method logs through it.
     */
    public static FirebaseAnalytics firebaseAnalyticsInstance;

    private static String ADS_ID = "id";
    private static String ADS_TYPE = "type";
    private static String ADS_FAIL_Code = "error_code";
    private static String TRACK_ADS = "OctipulseAds";
    private static String TRACK_ADS_FAIL = "OctipulseAds_Fail";
    private static String TRACK_APP_RATING = "app_rating";
    private static String TRACK_AUDIO_LIVE = "audio_live_stream";
    private static String TRACK_MEDIA_CLICK = "click_media";

    /**
     * Always returns true, so the guards in the callers never stop an event. It only ensures the
     * instance exists before use.
     */
    public static boolean getInstance() {
        if (firebaseAnalyticsInstance == null)
            firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(MyApp.getSharedContext());
        return true;
    }

    public static void TrackPostsIndex(AnalyticsSettings source, String screenName) {
        GoogleTracking(source, screenName, null, FirebaseAnalytics.Event.VIEW_ITEM_LIST);
    }

    public static void GoogleTracking(AnalyticsSettings source, String screenName, String id, String event) {
        if (!getInstance()) return;
        Bundle params = new Bundle();
        // The key is built by concatenation, so ContentGroup 2 gives the key "contentGroup2" with
        // SourceSpec as its value. The source must not be null.
        params.putString("contentGroup" + source.ContentGroup, source.SourceSpec);
        params.putString("ScreenName", screenName);
        if (Utils.exists(id))
            params.putString("postid", id);

        params.putString("uid", MyApp.getAndroidId());
        firebaseAnalyticsInstance.logEvent(event, params);
    }

    public static void TrackAds(OctipulseAd ad, int errorCode) {
        if (ad != null)
            TrackAds(Utils.exists(ad.adId.trim()) ? ad.adId.trim() : ad.mediaUrl, ad.getType().name(), errorCode);
    }

    public static void TrackAds(String id, String type, int errorCode) {
        if (!getInstance() || !Utils.exists(id) || !Utils.exists(type)) return;
        Bundle params = new Bundle();
        params.putString(ADS_ID, id);
        params.putString(ADS_TYPE, type);
        // Negative codes mark success. For example, -1 logs "OctipulseAds" without error_code,
        // while 3 logs "OctipulseAds_Fail" with error_code 3.
        if (errorCode >= 0)
            params.putInt(ADS_FAIL_Code, errorCode);
        firebaseAnalyticsInstance.logEvent(errorCode < 0 ? TRACK_ADS : TRACK_ADS_FAIL, params);
    }

    public static void TrackAudioLiveStream(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        TrackEvent(TRACK_AUDIO_LIVE, map);
    }

    public static void TrackAppLike(int rate) {
        Map<String, Integer> map = new HashMap<>();
        map.put(TRACK_APP_RATING, rate);
        // The same constant serves as both the event name and the parameter key.
        TrackEventInt(TRACK_APP_RATING, map);
    }

    public static void TrackEvent(String name, Map<String, String> inputs) {
        if (!getInstance()) return;
        Bundle params = new Bundle();
        // Every entry becomes a string parameter. The map must not be null.
        for (String key : inputs.keySet())
            params.putString(key, inputs.get(key));
        firebaseAnalyticsInstance.logEvent(name, params);
    }

    public static void TrackEventInt(String name, Map<String, Integer> inputs) {
        if (!getInstance()) return;
        Bundle params = new Bundle();
        for (String key : inputs.keySet())
            params.putInt(key, inputs.get(key));
        firebaseAnalyticsInstance.logEvent(name, params);
    }

    public static void TrackPostDetails(AnalyticsSettings source, String screenName, String postId) {
        GoogleTracking(source, screenName, postId, FirebaseAnalytics.Event.VIEW_ITEM);
    }

    public static void TrackMediaClick(String type, String mediaUrl, String placement, String postTitle, String postId) {
        Map<String, String> map = new HashMap<>();
        map.put("media_type", type);
        map.put("url", mediaUrl);
        map.put("post_title", postTitle);
        map.put("placement", placement);
        map.put("postid", postId);

        TrackEvent(TRACK_MEDIA_CLICK, map);
    }
}
