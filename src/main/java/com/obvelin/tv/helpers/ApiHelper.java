/*
 * Builds API endpoint URLs from Constants.API_BASE and runs GET requests on a background OkHttp
 * thread with Firebase performance tracing. Results go to a RequestListener through
 * GetCallbackHelper or GetCallbackAltHelper. LoadData first reads a cached copy from
 * DatabaseHelper, under a key that generateKey derives from jsonExtra, and converts it with
 * convertToJsonList. The URL builders fill in a default base when API_BASE is empty. That write
 * also changes the shared constant for later calls to getSettings and getAPIUrl, which have no
 * such fallback.
 */
package com.obvelin.tv.helpers;

import android.util.Log;
import android.view.View;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadDataResult;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.callbacks.GetCallbackAltHelper;
import com.obvelin.tv.helpers.callbacks.GetCallbackHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.CacheItem;
import com.obvelin.tv.utils.Constants;
import com.obvelin.tv.utils.NetworkUtils;
import com.obvelin.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiHelper {
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static String getSearchLink(String term) {
        if (!Utils.exists(Constants.API_BASE))
            Constants.API_BASE = "http://api3.streamco.example/v3/";

        // A term that already contains "search" in any case is taken as a full path. Otherwise the
        // search_api string resource is put in front of it.
        String path = term.toLowerCase().contains("search") ? term : MyApp.getSharedContext().getResources().getString(R.string.search_api) + term;
        return Constants.API_BASE + path;
    }

    public static String getDeepLink() {
        if (!Utils.exists(Constants.API_BASE))
            Constants.API_BASE = "http://api3.streamco.example/v3/";
        return Constants.API_BASE + "deeplink?platform=mobile&target=android";
    }

    public static String getPostRelations(String postId) {
        if (!Utils.exists(Constants.API_BASE))
            Constants.API_BASE = "http://api3.streamco.example/v3/";
        return Constants.API_BASE + "posts/" + postId + "/downrelatives";
    }

    public static String getPostDetails(String id) {

        // Before returning the URL, a view is posted for this id with an empty JSON body. Any
        // exception is logged and does not stop the URL from being returned.
        try {
            if (Utils.exists("http://t.streamco.example/TrackView/"))
                EngageAPI.PostData("http://t.streamco.example/TrackView/" + id, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""), null, null);
        } catch (Exception ex) {
            Log.e("Track View", "Error: " + ex.getMessage());
        }


        if (!Utils.exists(Constants.API_BASE))
            Constants.API_BASE = "http://api3.streamco.example/v3/";
        return Constants.API_BASE + "posts/" + id;
    }

    public static String getSettings() {
        return Constants.API_BASE + "configs";
    }

    public static String getAPIUrl(String api) {
        return Constants.API_BASE + api;
    }

    /**
     * The result is used as a cache key. For example, "posts/12?page=2&x-y" becomes
     * "posts12page=2x_y". Every missing link shares the key "random".
     */
    public static String generateKey(String link) {
        if (!Utils.exists(link))
            return "random";

        String key = link;
        key = key.replace("/", "");
        key = key.replace("?", "");
        key = key.replace("&", "");
        key = key.replace("-", "_");

        return key;
    }

    /**
     * Returns null only when the input is missing. A parse error leaves the list empty, so callers
     * can tell "no input" from "bad input".
     */
    public static <T> List<T> convertToJsonList(String value, Type type) {
        if (!Utils.exists(value))
            return null;

        List<T> results = new ArrayList<>();
        try {
            if (value.startsWith("[")) {
                results = new Gson().fromJson(value, type);
            } else {
                // Text that is not a JSON array is parsed as one object with the same type and
                // wrapped in a single-element list.
                T result = new Gson().fromJson(value, type);
                results.add(result);
            }
        } catch (Exception e) {
            Log.d("convert to json", e.getMessage());
            e.printStackTrace();
        }
        return results;
    }

    public static FirebaseRemoteConfig fetchRemoteConfigs() {
        if (mFirebaseRemoteConfig == null) {
            // Created once, with in-app defaults loaded from remote_config_defaults. Later calls
            // reuse the instance.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        }

        if (mFirebaseRemoteConfig != null)
            fetchConfigs();

        return mFirebaseRemoteConfig;
    }

    private static void fetchConfigs() {
    }

    public static <T> LoadDataResult LoadData(final String link, final String jsonExtra, RequestListener listener, LoadMode loadMode, final Type type) {
        String key = generateKey(jsonExtra);

        CacheItem cacheItem = DatabaseHelper.getFromCache(MyApp.getSharedContext(), key);
        // A cached value that is the literal "null" is treated like no cache, so the result
        // becomes null.
        List<T> results = convertToJsonList(cacheItem != null && Utils.exists(cacheItem.value) && !cacheItem.value.equalsIgnoreCase("null") ? cacheItem.value : "", type);

        // Cached data is handed to the listener straight away only in ONLY_CACHE mode. The network
        // request below is still made in that mode when a connection exists.
        if (Utils.exists(results) && loadMode == LoadMode.ONLY_CACHE && listener != null) {
            listener.onDataReady(results, true);
            listener.setProgressVisibility(View.GONE);
        }

        if (!NetworkUtils.isNetworkAvailable())
            return LoadDataResult.NO_NETWORK;

        if (listener != null)
            listener.setProgressVisibility(View.VISIBLE);

        // Adds the platform parameters with the right separator. For example, "posts?page=2"
        // becomes "posts?page=2&platform=mobile&target=android", while "posts" gets
        // "?platform=...".
        String fullLink = link + (link.contains("?") ? "&" : "?") + "platform=mobile&target=android";

        Request request = new Request.Builder()
                .url(fullLink)
                .build();

        // Each call builds its own client with 30-second connect and read timeouts. The callback
        // receives the link without the added parameters, the cached results and the cache key.
        FirebasePerfOkHttpClient.enqueue(
                new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build()
                        .newCall(request),
                new GetCallbackHelper(listener, link, results, type, key, loadMode));
        return LoadDataResult.RUNNING; // network working on background thread
    }

    public static <T> void LoadPage(final String link, final String jsonExtra, RequestListener listener, final Type type) {
        final String key = generateKey(jsonExtra);

        // Offline calls return without touching the listener or the progress indicator.
        if (!NetworkUtils.isNetworkAvailable())
            return; // no internet

        if (listener != null)
            listener.setProgressVisibility(View.VISIBLE);

        String fullLink = (link + (link.contains("?") ? "&" : "?")) + "platform=mobile&target=android";

        Request request = new Request.Builder()
                .url(fullLink)
                .build();

        FirebasePerfOkHttpClient.enqueue(
                new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build()
                        .newCall(request),
                new GetCallbackAltHelper(listener, link, type, key, LoadMode.ONLY_WEB));
        return; // network working on background thread
    }
}
