package com.obvelin.tv.helpers.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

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
 * Callback of ApiHelper.LoadPage. The body is parsed as one object, cached under key and handed
 * to the listener's onDataReady(T) on the main thread. A failed request or an empty body ends in
 * onResultEmpty. LoadPage always passes ONLY_WEB: the cache is written here, never read.
 */
public class GetCallbackAltHelper<T> implements Callback {

    private final RequestListener<T> listener;
    private final String link;
    private final Type type;
    private final String key;

    public GetCallbackAltHelper(RequestListener<T> listener, String link, Type type, String key, LoadMode loadMode) {
        this.listener = listener;
        this.link = link;
        this.type = type;
        this.key = key;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("GetCallbackAltHelper", link + ": " + e.getMessage());
        new Handler(Looper.getMainLooper()).post(this::onResultEmpty);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.e("GetCallbackAltHelper", link + ": HTTP " + response.code());
            response.close();
            new Handler(Looper.getMainLooper()).post(this::onResultEmpty);
            return;
        }

        String body = response.body().string();
        List<T> results = ApiHelper.convertToJsonList(body, type);
        if (!Utils.exists(results) || results.get(0) == null) {
            new Handler(Looper.getMainLooper()).post(this::onResultEmpty);
            return;
        }

        DatabaseHelper.saveToCache(MyApp.getSharedContext(), key, body);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null)
                return;

            listener.onDataReady(results.get(0));
            listener.setProgressVisibility(View.GONE);
        });
    }

    private void onResultEmpty() {
        if (listener == null)
            return;

        listener.setProgressVisibility(View.GONE);
        listener.onResultEmpty();
    }
}
