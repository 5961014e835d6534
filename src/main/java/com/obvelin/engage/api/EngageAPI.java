package com.obvelin.engage.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST requests and the URLs of the engage API, whose address comes from the settings
 * (EngageConfigs.APIURL).
 */
public class EngageAPI {

    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Posts body to url, with authHeader as the Authorization header when it is not null. The
     * listener, which may be null, hears on the main thread: setProgressVisibility(true) at once,
     * then setProgressVisibility(false) and either onDataReady with the response text (any status
     * with a body, or a success status even with an empty body) or onResultEmpty (no answer, or an
     * error status with an empty body).
     */
    public static void PostData(String url, RequestBody body, String authHeader, PostListener listener) {
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(body);
        if (authHeader != null)
            request.header("Authorization", authHeader);

        if (listener != null)
            listener.setProgressVisibility(true);

        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("EngageAPI", "Error posting to " + url + ": " + e.getMessage());
                deliver(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                deliver(listener, response.isSuccessful() || Utils.exists(text) ? text : null);
            }
        });
    }

    /**
     * A null text means there is no result.
     */
    private static void deliver(PostListener listener, String text) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.setProgressVisibility(false);
            if (text != null)
                listener.onDataReady(text);
            else
                listener.onResultEmpty();
        });
    }

    /**
     * The engage API address with a trailing slash, or "" without settings.
     */
    private static String getBaseUrl() {
        return AppSettings.getInstance() != null ? AppSettings.getInstance().getEngageUrl() : "";
    }

    /**
     * Read with a GET; the reply is a CommentResult.
     */
    public static String getComments(String postGuid, String channelId, int page) {
        return getBaseUrl() + "comments?guid=" + Uri.encode(postGuid) + "&channelId=" + Uri.encode(channelId)
                + "&page=" + page;
    }

    public static String makeComment(String text, String postGuid, String channelId, String title, String link, String thumbnail) {
        return getBaseUrl() + "comments/add?guid=" + Uri.encode(postGuid) + "&channelId=" + Uri.encode(channelId)
                + "&content=" + Uri.encode(text) + "&title=" + Uri.encode(title)
                + "&link=" + Uri.encode(link) + "&thumbnail=" + Uri.encode(thumbnail);
    }

    public static String addFavorite(String guid, String channelId, String title, String link, String thumbnail) {
        return getBaseUrl() + "favorites/add?guid=" + Uri.encode(guid) + "&channelId=" + Uri.encode(channelId)
                + "&title=" + Uri.encode(title) + "&link=" + Uri.encode(link) + "&thumbnail=" + Uri.encode(thumbnail);
    }

    public static String removeFavorite(String guid, String channelId) {
        return getBaseUrl() + "favorites/remove?guid=" + Uri.encode(guid) + "&channelId=" + Uri.encode(channelId);
    }

    public static String addRating(int rate, String guid, String channelId, String title, String link, String thumbnail) {
        return getBaseUrl() + "ratings/add?rate=" + rate + "&guid=" + Uri.encode(guid) + "&channelId=" + Uri.encode(channelId)
                + "&title=" + Uri.encode(title) + "&link=" + Uri.encode(link) + "&thumbnail=" + Uri.encode(thumbnail);
    }

    /**
     * The signed-in user's favourites; the reply is a UserFavorites.
     */
    public static String getFavorites() {
        return getBaseUrl() + "favorites";
    }

    /**
     * The reply is a PostEngagement.
     */
    public static String getPostStats(String guid, String channelId) {
        return getBaseUrl() + "posts/stats?guid=" + Uri.encode(guid) + "&channelId=" + Uri.encode(channelId);
    }
}
