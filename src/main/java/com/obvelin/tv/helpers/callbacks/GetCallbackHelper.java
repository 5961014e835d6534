package com.obvelin.tv.helpers.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.DatabaseHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback of ApiHelper.LoadData. The body is parsed into a list, cached under key and handed to
 * the listener on the main thread.
 */
public class GetCallbackHelper<T> implements Callback {

    private final RequestListener<T> listener;
    private final String link;
    private final List<T> cachedResults;
    private final Type type;
    private final String key;
    private final LoadMode loadMode;

    public GetCallbackHelper(RequestListener<T> listener, String link, List<T> cachedResults, Type type, String key, LoadMode loadMode) {
        this.listener = listener;
        this.link = link;
        this.cachedResults = cachedResults;
        this.type = type;
        this.key = key;
        this.loadMode = loadMode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("GetCallbackHelper", link + ": " + e.getMessage());
        new Handler(Looper.getMainLooper()).post(this::onRequestFailed);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.e("GetCallbackHelper", link + ": HTTP " + response.code());
            response.close();
            new Handler(Looper.getMainLooper()).post(this::onRequestFailed);
            return;
        }

        String body = response.body().string();
        List<T> results = ApiHelper.convertToJsonList(body, type);
        // A body of "null" parses into a list holding only null, which counts as empty. Only a
        // response that parsed into something replaces the cached copy.
        boolean isEmpty = !Utils.exists(results) || results.get(0) == null;
        if (!isEmpty)
            DatabaseHelper.saveToCache(MyApp.getSharedContext(), key, body);

        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null)
                return;

            if (isEmpty) {
                listener.setProgressVisibility(View.GONE);
                listener.onResultEmpty();
            } else if (isCacheShown() && new Gson().toJson(results).equals(new Gson().toJson(cachedResults))) {
                // The listener already holds exactly this data from the cache.
                listener.setProgressVisibility(View.GONE);
                listener.onNoNewData();
            } else {
                listener.onDataReady(results, false);
                listener.setProgressVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the main thread. When the cached copy was already delivered it stands; otherwise the
     * listener is asked for the data again, and it counts these calls to offer a retry after three.
     */
    private void onRequestFailed() {
        if (listener == null)
            return;

        listener.setProgressVisibility(View.GONE);
        if (isCacheShown())
            listener.onNoNewData();
        else
            listener.getData("");
    }

    /**
     * ApiHelper.LoadData delivers the cached results up front only in ONLY_CACHE mode.
     */
    private boolean isCacheShown() {
        return loadMode == LoadMode.ONLY_CACHE && Utils.exists(cachedResults);
    }
}
